# Level 1: the first fight. Tiles are 24 px. The upper ground's top is y 288 (feet 287), the lower
# ground's y 648 (feet 647): a step down of 15 tiles (360 px), which a fall survives.
# Left of the start (x 1750): crystals, a rage orb, an HP orb and a power-up, then a werewolf, an
# eagle and a skeleton, far enough apart that each wakes only when the hero walks up to it.
# Right of the start: room to walk and jump, a crouch tunnel (roof rows 8-9, 48 px headroom), the
# step down, a checkpoint, a pit 20 tiles (480 px) deep, whose fall kills, crossed by jumping onto a
# one-way platform, a low wall, the level end.
MAP = dict(w=180, h=48, areas=[
    (0, 0, 12, 115, 47),                          # upper ground
    (0, 100, 8, 107, 9),                          # tunnel roof over columns 100-107 (x 2400-2591)
    (0, 116, 27, 139, 47), (0, 156, 27, 179, 47),  # lower ground from x 2784, broken by the pit
    (0, 140, 47, 155, 47),                        # pit bottom (x 3360-3743, top y 1128)
    (8, 142, 23, 157, 23),                        # one-way platform over the pit (x 3408-3791, top y 552)
    (0, 164, 25, 165, 26),                        # low wall, two tiles high (x 3936-3983)
])

LEVEL = dict(
    title='The first fight', map=MAP,
    actors=[
        (0, (0x68, 0, 1750, 287), []),               # hero
        (2, (0x29, 0, 800, 287), [20, 0, 0, 0]),     # werewolf: hp, target, renascence, jump type
        (3, (0x29, 0, 420, 150), [10, 0, 0]),        # eagle: hp, target, unused
        (19, (0x29, 0, 100, 287), [20, 0, 0, 0, 1]),  # skeleton: hp, target, -, -, weapon 1 = bone
        (20, (0x28, 0, 1590, 280), [50]),            # big crystal
        (20, (0x28, 10, 1560, 280), [10]),           # small crystal
        (20, (0x28, 5, 1500, 280), [50]),            # rage orb (full)
        (20, (0x28, 3, 1450, 280), [50]),            # HP orb (full)
        (20, (0x28, 8, 1300, 280), [50]),            # power-up: max HP and rage +10
        (14, (0x20, 1, 3150, 647), []),              # checkpoint
        (14, (0x20, 4, 4200, 647), []),              # level end
    ],
    texts=['Monsters roam the shore. Fight your way to the end of the road.', 'Press 5 to attack.'])
