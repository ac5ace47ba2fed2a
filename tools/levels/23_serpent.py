# Sea serpent: a head that catches (mode 0), a head that also uses its tongue (mode 1), a body to ride.
MAP = dict(w=70, h=14, areas=[(0, 0, 12, 69, 13)])

LEVEL = dict(
    title='The sea serpent', map=MAP,
    actors=[
        (0, (0x68, 0, 96, 287), []),                      # 0 hero
        (34, (0x29, 7, 400, 287), [-1, 0, 30, 0, 0]),     # 1 head: body -, mode 0 catch, hp, (x, y)
        (34, (0x29, 7, 860, 287), [-1, 1, 30, 0, 0]),     # 2 head: mode 1 catch or tongue
        (35, (0x29, 19, 1300, 300), [40]),                # 3 body: frames before it sinks
        (14, (0x20, 4, 1670, 287), []),                   # 4 level end
    ],
    texts=['The serpent rises from the sea.', 'Press 5 quickly to break free.'])
